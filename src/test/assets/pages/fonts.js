// message: "family" or "family src" (registers src for family first); "" for the default font
function onMessage(msg) {
    var a = msg.split(" "), font = a[0] || null;
    if (a.length > 1) regFont(a[0], a[1], "400", "normal");
    text(0, 0, "iiii", "#000000", font, 20);
    var i = measureText("iiii", font, 20), w = measureText("WWWW", font, 20), pt = measureText("iiii", font, "15pt");
    postMessage([i.width, w.width, i.height, i.ascent, i.descent, i.xHeight, pt.height].join(" "));
}
