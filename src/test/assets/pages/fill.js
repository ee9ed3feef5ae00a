function onResize(w, h) {
    clear();
    fillRect(0, 0, w, h, "#00ff00");
}
