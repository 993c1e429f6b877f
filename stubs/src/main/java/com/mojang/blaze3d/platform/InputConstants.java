package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's input keys: a keyboard key code or a mouse button, with its name. */
public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        // A key code of -1 gives UNKNOWN in this stub, whereas Minecraft then takes the scan code
        // instead.
        return keyCode == -1 ? UNKNOWN : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The key a binding's save string names: {@code key.keyboard.<code>} or {@code key.mouse.<button>}. */
    public static Key getKey(String name) {
        // Reads only names that end in a number, with key.mouse.N as button N, unlike Minecraft,
        // which also reads names like key.keyboard.a and counts mouse numbers from 1.
        int code = Integer.parseInt(name.substring(name.lastIndexOf('.') + 1));
        return name.startsWith("key.mouse.") ? Type.MOUSE.getOrCreate(code) : getKey(code, 0);
    }

    /** Keyboard or mouse. */
    public enum Type {
        KEYSYM,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code));
        }
    }

    /** One key or button; there is one instance per type and value. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The key's name as the controls screen shows it. */
        public String getName() {
            if (type == Type.MOUSE) {
                return switch (value) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (value + 1);
                };
            }
            if (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9') return String.valueOf((char) value);
            return switch (value) {
                case -1 -> "Not Bound";
                case 32 -> "Space";
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 262 -> "Right Arrow";
                case 263 -> "Left Arrow";
                case 264 -> "Down Arrow";
                case 265 -> "Up Arrow";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                case 342 -> "Left Alt";
                default -> value >= 290 && value <= 314 ? "F" + (value - 289) : "Key " + value;
            };
        }
    }
}
