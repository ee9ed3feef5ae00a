function onResize(w, h) {
    clear();
    image("asset://images/red.png", 0, 0, w, h);
    updateImage("asset://images/red.png", "asset://images/blue.png");
}
