package com.torredex.bod.ui.flipstream;

/**
 * A page that can always be shown.
 */
public class AlwaysSpecification extends PageSpecification {

    public AlwaysSpecification(String className) {
        super(className);
    }

    @Override
    boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        return true;
    }
}
