/*
 * Subclasses the support-library FileProvider without adding anything, so all file-sharing
 * behaviour is inherited unchanged.
 */
package com.cyvora.burnfight;

import android.support.v4.content.FileProvider;

public class QiReFileProvider extends FileProvider {
}
