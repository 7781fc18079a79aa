// Stand-in for the Everisk SDK's Type: the risks that a service watches (bots, emulators, memory editors,
// speed hacks), each with the number that its heartbeat carries.
package com.misarel.everisk.core;

public enum Type {
    GAME_PLUGIN(1), EMULATOR(2), MODIFY(3), SPEED(4);

    private final int value;

    Type(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
