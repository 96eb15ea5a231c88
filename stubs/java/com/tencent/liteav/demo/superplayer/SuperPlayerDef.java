// Stand-in for the Tencent player kit's SuperPlayerDef (the kit and its licence can't be had here): the player's states and modes.
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {

    public enum PlayerState {
        PLAYING, PAUSE, END
    }

    public enum PlayerMode {
        WINDOW, FULLSCREEN, FLOAT
    }
}
