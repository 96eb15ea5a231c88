/*
 * Plain holder for one upload job, read by VideoUploader.startUpload; progressNotifier may be
 * null, and then only the listener hears of progress.
 */
package app.resources.upload;

import app.resources.upload.impl.UploadProgressNotifier;

/**
 * 一次上传：签名后得到的视频id、视频文件与封面文件
 */
public class UploadRequest {
    public String videoId;
    public String videoPath;
    public String coverPath;
    public String title;
    public UploadProgressNotifier progressNotifier;
}
