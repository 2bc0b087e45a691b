package com.renreto.imly;

/**
 * The launcher screen, which notifications open: the editor.
 */
public class MainActivity extends ImlyActivity {
}
