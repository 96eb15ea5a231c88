// Stand-in for the Tencent player kit's SuperPlayerModel (the kit can't be had here): what to play.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {

    public int appId;
    public SuperPlayerVideoId videoId;
}
