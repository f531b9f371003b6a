/*
 * Gives every implementing class a shared table of four powers of ten.
 */
package game.screen;

public interface DropRates
{
    int[] MULTIPLIERS = {1, 10, 100, 1000};
}
