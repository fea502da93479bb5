/*
 * Single callback that tells an implementer to refresh.
 */
package com.soltenix.ameendistribution.Contract;

public interface Updatable {
    void update();
}
