/*
 * Page specification allowed only when no equal specification is already in the Pages list.
 */
package com.torredex.bod.ui.flipstream;

public class OnceOnlyPageSpecification extends PageSpecification {
    OnceOnlyPageSpecification(String classToInstantiate) {
        super(classToInstantiate);
    }
    
    @Override
    public boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        return pages.count(this) == 0;
    }
}
