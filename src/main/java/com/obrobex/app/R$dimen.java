/*
 * Empty final class; its private constructor keeps other code from creating instances.
 */
package com.obrobex.app;

/**
 * 尺寸資源
 */
public final class R$dimen {
    private R$dimen() {
    }
}
