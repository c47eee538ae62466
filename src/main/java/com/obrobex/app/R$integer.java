/*
 * Empty holder; the private constructor prevents any instance from being made.
 */
package com.obrobex.app;

/**
 * int资源
 */
public final class R$integer {
    private R$integer() {
    }
}
