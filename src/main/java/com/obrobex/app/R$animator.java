/*
 * Empty holder class; it declares no members and cannot be instantiated.
 */
package com.obrobex.app;

/**
 * 动效资源
 */
public final class R$animator {
    private R$animator() {
    }
}
