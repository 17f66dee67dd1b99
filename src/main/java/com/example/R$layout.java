package com.example;

public abstract class R$layout {
    /**
     * Non-final layout ID, so it cannot serve as a switch case label.
     */
    public static int view_exo_player = 2131296284;
}
