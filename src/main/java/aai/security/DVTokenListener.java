/*
 * Callbacks for the DV token flow: setup success or failure with elapsed milliseconds, then the DV
 * token result.
 */
package aai.security;

public interface DVTokenListener {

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
    public void onGetDVTokenResult(DVTokenResult result);
}
