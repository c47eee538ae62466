/*
 * Empty holder class: no fields, and the private constructor blocks instantiation.
 */
package com.obrobex.app;

/**
 * 动画资源
 */
public final class R$anim {
    private R$anim() {
    }
}
