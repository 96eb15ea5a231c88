// Stand-in for the Tencent player kit's SuperPlayerVideoId (the kit can't be had here): the file id at the video service.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerVideoId {

    public String fileId;
}
