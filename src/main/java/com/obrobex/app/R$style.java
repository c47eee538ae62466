package com.obrobex.app;

/**
 * style 中综合了 drawable, dimen, color, float等传入各个控件的内容;
 */
public final class R$style {

    /**
     * The private constructor blocks instantiation; this holder declares no members.
     */
    private R$style() {
    }

}
