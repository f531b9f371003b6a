package game.screen;

public final class Item
{
    private String name;
    private String description;
    private boolean locked;
    private int price;
    private int bonus;
    private int sortOrder;
    private static final int[] prices = {50, 100, 500, 1000, 2000};
    private static final int[] bonuses = {0, 0, 1, 3, 5};
    private static final int[] sortOrders = {10, 30, 50, 0, 100};

    public Item(int index)
    {
        GameAssets.loadHoverFrame();

        name = GameAssets.hoverFrame.lineAt(index * 3);
        description = GameAssets.hoverFrame.lineAt(index * 3 + 1);
        locked = false;

        int typeIndex = index / 8;

        price = prices[typeIndex];
        bonus = bonuses[typeIndex];
        sortOrder = sortOrders[typeIndex];
    }

    public final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public final boolean isLocked()
    {
        return locked;
    }

    public final int getSortOrder()
    {
        return sortOrder;
    }

    public final int getBonus()
    {
        return bonus;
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
