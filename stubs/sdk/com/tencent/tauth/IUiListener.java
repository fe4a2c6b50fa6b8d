// Stand-in for the QQ open SDK: the callback that a Tencent share call answers.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
