/*
 * Page specification that is shown at most once, and only while the model's editorial text still
 * has text left.
 */
package com.torredex.bod.ui.flipstream;

public class OnceOnlyEditorialPageSpecification extends OnceOnlyPageSpecification {
    OnceOnlyEditorialPageSpecification(String classToInstantiate) {
        super(classToInstantiate);
    }
    
    @Override
    public boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        return super.canDisplay(model, pages) && model.getEditorialText().hasMoreText();
    }
}
