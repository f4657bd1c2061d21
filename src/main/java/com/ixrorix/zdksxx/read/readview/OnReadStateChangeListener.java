package com.ixrorix.zdksxx.read.readview;

public interface OnReadStateChangeListener {
    void onChapterChanged(int chapter);

    void onPageChanged(int chapter, int pos);

    void onLoadChapterFailure(int chapter);

    void onCenterClick();

    void onFlip();

    /** A flip toward chapter currentChapter + offset (offset +1 / -1) starts. */
    void AnimStart(int offset);

    void AnimStop();
}
