// The example applet's entry page: a title bar, a card and a button; a touch on the button posts a message.
function onResize(w, h) {
    clear();
    fillRect(0, 0, w, h, "#f4f6fa");
    fillRect(0, 0, w, 48, "#3355cc");
    text(16, 12, "PelroNix example", "#ffffff", null, 22, 700);
    fillRect(16, 64, w - 32, 96, "#ffffff", 8);
    border(16, 64, w - 32, 96, 1, "#c8cfdc", 8);
    text(32, 80, "Hello from the engine page", "#222222", null, 16);
    line(32, 110, w - 48, 110, 1, "#c8cfdc");
    text(32, 120, "Size " + w + " x " + h, "#666666", null, 14);
    fillRect(16, 176, 120, 40, "#33aa66", 20);
    text(44, 186, "Press me", "#ffffff", null, 16);
}
function onMouse(x, y, down) {
    if (!down && x >= 16 && x < 136 && y >= 176 && y < 216) {
        postMessage("button pressed");
    }
}
postMessage("example page started");
