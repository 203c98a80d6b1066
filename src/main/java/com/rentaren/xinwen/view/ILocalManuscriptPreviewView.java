package com.rentaren.xinwen.view;

/**
 * Does not extend IBaseLoadingView; progress is shown through showManuscriptProgress instead.
 */
public interface ILocalManuscriptPreviewView {
    void showType(String type);

    void showManuscriptTitle(String manuscriptTitle);

    void showDate(String date);

    void showAuthor(String authorName);

    void showLocation(String manuscriptLocation);

    void showManuscriptContent(String manuscriptContent);

    void showClips();

    void showPlayBtn();

    void hidePlayIcon();

    /**
     * Duration and progress values here are long.
     */
    void showManuscriptDuration(long duration);

    void releaseCurrentClipPlayer();

    void showThumbAndPlayBtn(String currentPath);

    void refreshManuscriptProgress(long progress);

    /**
     * Takes the clip path plus a long progress value.
     */
    void playVideo(String currentPath, long progress);

    void seekVideo(String currentPath, long progress);

    void pauseManuscriptPlay();

    void showImageClip(String currentPath);

    void minimumVideo();

    void fullScreenVideo();

    void hideVideoContainer();

    void disableResizeVideoAction();

    void resizeVideoContainer();

    void hideManuscriptThumb();

    void showManuscriptProgress(String text);

    void enableVideoAction();

    void seekClipPlayPosition(String seekPath, long seekProgress);

    void resizeSurface(int videoWidth, int mVideoHeight, int i);

    /**
     * Takes the clip position first and the manuscript position second.
     */
    void refreshClipsRv(int localClipPosition, int localManuscriptPosition);

    /**
     * Takes the screen width first and the video width second.
     */
    void resizeVideoView(int screenWidth, int mVideoWidth, int i);

    void resizeImageView(int screenWidth, int i);

    void nav2ShowAllClipsView(int selectedItem);

    void setClipCountDetail(int imageCount, int mediaCount);

    void displayFullScreenAction();

    void setLandscape();

    void setPortrait();

    void initFullScreenContainer();

    void displayMinimumAction();
}
