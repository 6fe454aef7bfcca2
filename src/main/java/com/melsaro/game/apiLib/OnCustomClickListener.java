/*
 * Fired by MovedImageButton when a release counts as a tap.
 */
package com.melsaro.game.apiLib;

import android.view.View;

public interface OnCustomClickListener {
    void onClick(View view);
}
