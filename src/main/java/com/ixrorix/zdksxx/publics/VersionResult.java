package com.ixrorix.zdksxx.publics;

import com.ixrorix.zdksxx.entity.UpdateEntity;

public interface VersionResult {
    /** entity is null on a network error or a failed answer. */
    void newVersion(UpdateEntity entity);
}
