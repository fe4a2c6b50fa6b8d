// Stand-in for the QQ open SDK: the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
