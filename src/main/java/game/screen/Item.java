/*
 * Builds one entry from the shared skill text table. Its name and description come from
 * consecutive lines, and its costs come from small tier tables.
 */
package game.screen;

public final class Item
{
    private String name;
    private String description;
    private boolean unlocked;
    private int price;
    private int capsuleCost;
    private int useCost;
    private static final int[] prices = {50, 100, 500, 1000, 2000};
    private static final int[] capsuleCosts = {0, 0, 1, 3, 5};
    private static final int[] useCosts = {10, 30, 50, 0, 100};

    public Item(int index)
    {
        GameAssets.loadSkillTexts();

        name = GameAssets.skillTexts.lineAt(index * 3);
        description = GameAssets.skillTexts.lineAt(index * 3 + 1);
        unlocked = false;

        // Every eight indices share a tier. Index 17 gives tier 2: price 500, capsule cost 1 and
        // use cost 50. An index of 40 or more runs past the five-entry tables.
        int typeIndex = index / 8;

        price = prices[typeIndex];
        capsuleCost = capsuleCosts[typeIndex];
        useCost = useCosts[typeIndex];
    }

    public final void setUnlocked(boolean unlocked)
    {
        this.unlocked = unlocked;
    }

    public final boolean isUnlocked()
    {
        return unlocked;
    }

    public final int getUseCost()
    {
        return useCost;
    }

    public final int getCapsuleCost()
    {
        return capsuleCost;
    }

    public final int getPrice()
    {
        return price;
    }

    public final String getName()
    {
        return name;
    }

    public final String getDescription()
    {
        return description;
    }
}
