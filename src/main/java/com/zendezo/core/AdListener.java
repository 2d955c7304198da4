package com.zendezo.core;

/**
 * Wrappers such as PriorityAd pass themselves, not the inner ad, as the ad argument.
 */
public interface AdListener {

    /**
     * 广告渲染成功
     */
    void onLoaded(Ad ad);

    /**
     * 广告展示成功，给广告网络发送广告事件
     *
     * @param ad       广告实例
     * @param adName   广告网络名称，如谷歌
     * @param idDetail 广告ID详细描述
     */
    void onShown(Ad ad, String adName, String idDetail);

    /**
     * 广告广告加载失败
     */
    void onFailed(Ad ad);

    /**
     * 广告关闭
     */
    void onClosed(Ad ad);

}
