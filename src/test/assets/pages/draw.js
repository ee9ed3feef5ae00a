function onResize(w, h) {
    clear();
    fillRect(0, 0, w, h, "#ffffff");
    fillRect(10, 10, 30, 30, "#ff0000");
    fillRect(50, 10, 30, 30, "#00ff00", 15);
    border(90, 10, 30, 30, 4, "#0000ff");
    border(130, 10, 30, 30, 4, "#0000ff", 8);
    border(170, 10, 30, 30, [4, 4, 4, 4], ["#ff0000", "#00ff00", "#0000ff", "#000000"]);
    line(10, 60, 100, 60, 4, "#000000");
    text(10, 70, "Hello", "#000000", null, 20);
    image("asset://images/red.png", 120, 60, 32, 32);
    image("asset://images/halves.png", 160, 60, 32, 32, "repeat");
    image("asset://images/frame.png", 200, 60, 60, 60, "no-repeat", [4, 4, 4, 4]);
    clip(10, 130, 20, 20);
    fillRect(10, 130, 60, 20, "#ff00ff");
    unclip();
    fillRect(80, 130, 20, 20, "#00ffff");
}
