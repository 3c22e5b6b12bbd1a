// Stand-in for the QQ sign-in SDK (com.tencent.tauth): callback interface used by this project.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
