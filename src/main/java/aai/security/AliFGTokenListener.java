/*
 * Callbacks for the FaceSec token flow: setup success or failure, then the token result, with
 * times in milliseconds.
 */
package aai.security;

public interface AliFGTokenListener {

    /**
     * 初始化成功的回调
     */
    public void onInitClientSucceed(int costTime);


    /**
     * 初始化失败的回调
     */
    public void onInitClientFailed(String errorCode, int costTime);


    /**
     * 获取结果的回调
     */
    public void onGetFGTokenResult(AliFGTokenResult result);
}
