/*
 * Empty holder with no members; only a private constructor, so no instances.
 */
package com.obrobex.app;

/**
 * 资源属性定义声明
 */
public final class R$styleable {
    private R$styleable() {
    }
}
