package unnamed;

/**
 * Sound slots: load a resource into a slot, play it, stop it.
 */
public interface Sound {
    /**
     * index names the slot that unload later frees.
     */
    void load(int index, int resId, int loopCount, int priority);

    void unload(int index);

    void schedule(int resId, int nextId);

    void stopCurrent(int resId);

    void shutdown();
}
