package com.ixrorix.zdksxx.read.readview;

public enum BookStatus {
    NO_PRE_PAGE, NO_NEXT_PAGE, LOAD_SUCCESS,
    /** The next/previous chapter is not cached (onLoadChapterFailure fires once for it). */
    CHAPTER_NOT_CACHED
}
