/*
 * Contract for previewing a locally stored manuscript as one playback across its image and video
 * clips. The presenter fills in the type, title, date, author, location and content. It then steps
 * through the clips, showing images or playing and seeking videos by path and progress. As it goes
 * it updates the overall manuscript progress and marks the current clip in the list. Separate
 * calls switch between minimised and full-screen video, including forcing landscape or portrait
 * and sizing the surface to the video's width, height and rotation.
 */
package com.rentaren.xinwen.view;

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

    void showManuscriptDuration(long duration);

    void releaseCurrentClipPlayer();

    void showThumbAndPlayBtn(String currentPath);

    void refreshManuscriptProgress(long progress);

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

    void resizeSurface(int videoWidth, int videoHeight, int rotate);

    /**
     * Takes the previous clip position first and the current clip position second.
     */
    void refreshClipsRv(int preIndex, int index);

    /**
     * Takes the clip width first and the clip height second.
     */
    void resizeVideoView(int width, int height, int rotate);

    /**
     * Takes no rotation, unlike resizeVideoView and resizeSurface.
     */
    void resizeImageView(int width, int height);

    void nav2ShowAllClipsView(int manuscriptId);

    void setClipCountDetail(int imageCount, int videoCount);

    void displayFullScreenAction();

    void setLandscape();

    void setPortrait();

    void initFullScreenContainer();

    void displayMinimumAction();
}
