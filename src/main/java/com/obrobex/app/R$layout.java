/*
 * A final class with no fields whose private constructor blocks outside instantiation.
 */
package com.obrobex.app;

/**
 * 布局资源
 */
public final class R$layout {
    private R$layout() {
    }
}
