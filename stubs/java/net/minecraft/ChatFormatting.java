// Stand-in of Minecraft 1.20.1 (HOST.md): the chat formats the project's code uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, GRAY, ITALIC
}
