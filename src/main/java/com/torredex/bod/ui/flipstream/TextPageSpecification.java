/*
 * Text page specification, allowed again and again for as long as editorial text remains.
 */
package com.torredex.bod.ui.flipstream;

public class TextPageSpecification extends PageSpecification {
    TextPageSpecification() {
        super(FlipstreamTextPage.class.getName());
    }

    @Override
    public boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        return model.getEditorialText().hasMoreText();
    }
}
