/*
 * Lets a caller reach the view a screen shows its detail in.
 */
package com.zalnelix.phone.android.yaodian.util;

import android.view.View;

/**
 * A shop screen that shows one detail view: the product, the order and the order list.
 */
public interface DetailListener {
	View getContentView();
}
