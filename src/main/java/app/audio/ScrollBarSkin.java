package app.audio;

// Type of the scroll bar look passed to TextPager.paint and kept by MessageBox; every caller passes null (the default bar)
public final class ScrollBarSkin {
}
