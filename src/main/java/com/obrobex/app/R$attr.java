/*
 * Declares nothing; the private constructor prevents creating instances.
 */
package com.obrobex.app;

/**
 * 属性资源
 */
public final class R$attr {
    private R$attr() {
    }
}
