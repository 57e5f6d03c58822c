package jp.co.telvezo.ore1.host.widget;

/**
 * Holds the current pointer container; PointViews keep the proxy and follow its container.
 */
public class PointViewContainerProxy {

    /**
     * Volatile so a container set on one thread is seen by readers on any other.
     */
    private volatile PointViewContainerViewGroup mContainer;

    /**
     * @param container the new container, null to clear it
     */
    public void setContainer(PointViewContainerViewGroup container) {
        mContainer = container;
    }
}
