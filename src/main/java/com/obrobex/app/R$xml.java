/*
 * A final class with no fields whose private constructor blocks instantiation.
 */
package com.obrobex.app;

/**
 * 各种配置资源文件
 */
public final class R$xml {
    private R$xml() {
    }
}
