/*
 * Lists six transform kinds: move, size and scroll, each by or to.
 */
package com.pelronix.embedded;

public enum EPxTransformType
{
    em_transform_move_by,
    em_transform_move_to,
    em_transform_size_by,
    em_transform_size_to,
    em_transform_scroll_by,
    em_transform_scroll_to,
};
