/*
 * Declares key injection from a bundle, reporting an int result.
 */
package app.elrorex;

import android.os.Bundle;

public interface KeyInjector {
    int injectKeyByBundle(Bundle data);
}
