/* 取词结果框: the page's word-lookup result, the element with id "catchWordResult". */
window.catchWord = {
    hideResult: function () {
        var result = document.getElementById("catchWordResult");
        if (result) {
            result.style.display = "none";
        }
    }
};
