#!/usr/bin/env python3
"""Writes the game's data into src/main/resources/res, one file per resource id.

Art is a placeholder: each sprite sheet is one PNG of plain boxes in one flat colour, edged in a
darker shade so that boxes of one sheet can be told apart. The fonts
are drawn from DejaVu Sans (Debian's fonts-dejavu-core, read with python3-pil). The text packs
(20480-20484) are written by hand and are not touched here.

Formats (all numbers big-endian):
- sprite sheet: the header ResourceLoader.parseSprites reads (image id, sprite fields), then the
  frame set FrameSet.find reads: segment lengths, animation words, segment words and flags, and
  per frame its pieces (sprite, dx, dy) and boxes (x, y, width, height, kind).
- level: the bit stream BaseCanvas.decodeLevel reads.
- types: id (2 bytes) and type byte of each sound.
Run: python3 tools/make_data.py (from the project folder); also prints CommonMIDlet's splash bytes.
"""
import os
import struct
import sys
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')


def write(res_id, data):
    with open(os.path.join(OUT, str(res_id)), 'wb') as f:
        f.write(data)


def png(width, height, pixels):
    """pixels: list of rows of (r, g, b, a)"""
    raw = b''.join(b'\0' + bytes(c for p in row for c in p) for row in pixels)

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def flat_png(width, height, color):
    rgba = ((color >> 16) & 255, (color >> 8) & 255, color & 255, 255)
    return png(width, height, [[rgba] * width for _ in range(height)])


class Sheet:
    """Sprites (boxes of the sheet's colour), frames made of them and animations over the frames."""

    def __init__(self, sheet_id, image_id, color):
        self.id, self.image, self.color = sheet_id, image_id, color
        self.sprites, self.frames, self.anims = [], [], []

    def sprite(self, x, y, w, h, style='fill'):
        self.sprites.append((x, y, w, h, style))
        return len(self.sprites) - 1

    def frame(self, index, sprite=None, boxes=()):
        while len(self.frames) <= index:
            self.frames.append(([], []))
        self.frames[index] = ([] if sprite is None else [(sprite, 0, 0)], list(boxes))

    def box_frame(self, index, x, y, w, h, boxes=(), style='fill'):
        self.frame(index, self.sprite(x, y, w, h, style), boxes)

    def anim(self, index, loops, segments):
        """segments: (frame, dx, dy, ms)"""
        while len(self.anims) <= index:
            self.anims.append((-1, [(0, 0, 0, 100)]))
        self.anims[index] = (loops, segments)

    def image_png(self):
        placed, x, y, row_h, width = [], 1, 1, 0, 1
        for (_, _, w, h, _) in self.sprites:
            if x + w + 1 > 512:
                x, y, row_h = 1, y + row_h + 1, 0
            placed.append((x, y))
            x += w + 1
            row_h = max(row_h, h)
            width = max(width, x)
        height = y + row_h + 1
        clear = (0, 0, 0, 0)
        ink = ((self.color >> 16) & 255, (self.color >> 8) & 255, self.color & 255, 255)
        edge = tuple(c * 3 // 5 for c in ink[:3]) + (255,)
        pixels = [[clear] * width for _ in range(height)]
        for (sx, sy), (_, _, w, h, style) in zip(placed, self.sprites):
            line = {'fill': 1, 'hollow': 1, 'thick': 3}[style]
            for j in range(h):
                for i in range(w):
                    if min(i, j, w - 1 - i, h - 1 - j) < line:
                        pixels[sy + j][sx + i] = edge
                    elif style == 'fill':
                        pixels[sy + j][sx + i] = ink
        return placed, png(width, height, pixels)

    def data(self):
        placed, image = self.image_png()
        fields = [[] for _ in range(10)]
        for (sx, sy), (x, y, w, h, _) in zip(placed, self.sprites):
            for f, v in enumerate((x, y, sx, sy, w, h, 0, 0, w, h)):
                fields[f].append(v)
        packed = b''.join(struct.pack('>h', v) for column in fields for v in column)
        out = struct.pack('>HbhHH', self.image & 0x3FF, 0, len(packed) + 4, 0, len(self.sprites)) + packed
        if self.frames:
            lengths, words, segs = [], [], []
            for loops, segments in self.anims:
                words.append((len(segs) << 16) | ((loops & 0x3F) << 10) | len(segments))
                for frame, dx, dy, ms in segments:
                    if ms not in lengths:
                        lengths.append(ms)
                    segs.append(((frame << 22) | ((dx & 0x3FF) << 12) | ((dy & 0x3FF) << 2), lengths.index(ms)))
            out += struct.pack('>h', len(lengths)) + b''.join(struct.pack('>h', v) for v in lengths)
            out += struct.pack('>h', len(words)) + b''.join(struct.pack('>i', w) for w in words)
            out += struct.pack('>h', len(segs)) + b''.join(struct.pack('>iB', w, f) for w, f in segs)
            out += struct.pack('>h', len(self.frames))
            for pieces, boxes in self.frames:
                out += struct.pack('>h', len(pieces)) + b''.join(struct.pack('>hhh', *p) for p in pieces)
                out += struct.pack('>h', len(boxes)) + b''.join(struct.pack('>hhhhh', *b) for b in boxes)
        return out, image

    def save(self):
        data, image = self.data()
        write(self.id, data)
        write(self.image, image)


def still(sheet, index, frame):
    sheet.anim(index, -1, [(frame, 0, 0, 200)])


# ---------------------------------------------------------------- start: logo, title
def start_data():
    logo = Sheet(1025, 1024, 0x3A6EA5)
    logo.box_frame(0, 0, 0, 160, 60)
    logo.box_frame(1, 0, 0, 160, 60, style='hollow')
    logo.anim(0, 2, [(0, 0, 0, 500), (1, 0, 0, 250)])
    still(logo, 1, 0)
    logo.save()
    title = Sheet(1026, 1028, 0xF2C14E)
    title.sprite(0, 0, 200, 60)
    title.save()
    tile = Sheet(1027, 1029, 0x5B8C5A)
    tile.sprite(0, 0, 32, 32)
    tile.save()


# ---------------------------------------------------------------- menus and HUD (bank 3072)
def menu_data():
    items = Sheet(3077, 3072, 0xF7E7B4)
    items.box_frame(0, 0, 0, 140, 20, style='hollow')
    items.box_frame(1, 0, 0, 140, 20, style='hollow')
    items.box_frame(2, 0, 0, 96, 20, style='hollow')
    items.box_frame(3, 0, 0, 140, 20, style='thick')
    items.box_frame(4, 0, 0, 140, 20)
    items.box_frame(5, 0, 0, 96, 20)
    items.box_frame(6, 0, 0, 44, 36, style='thick')
    items.box_frame(7, 0, 0, 100, 20, style='thick')
    items.frame(8)
    for a, f in ((0, 4), (1, 4), (2, 6), (3, 7), (4, 5)):
        items.anim(a, -1, [(f, 0, 0, 500), (8, 0, 0, 150)])
    items.save()

    # layouts: box 0 title, 1 text, 2 second label, 3 on the items (screen coordinates)
    layouts = Sheet(3078, 3073, 0xE0603A)
    layouts.box_frame(0, -12, -24, 24, 24)
    for f in (1, 2, 4, 5, 6, 10, 11, 12, 13, 14):
        layouts.frame(f)
    layouts.frame(3, boxes=[(40, 40, 240, 20, 0), (50, 70, 220, 60, 0), (40, 95, 240, 20, 0),
                            (52, 170, 96, 20, 0), (172, 170, 96, 20, 0)])
    layouts.frame(7, boxes=[(40, 28, 240, 20, 0), (40, 52, 240, 130, 0), (0, 0, 0, 0, 0),
                            (112, 190, 96, 20, 0)])
    layouts.frame(8, boxes=[(40, 28, 240, 20, 0), (40, 52, 240, 130, 0), (0, 0, 0, 0, 0),
                            (52, 190, 96, 20, 0), (172, 190, 96, 20, 0)])
    layouts.frame(9, boxes=[(0, -36, 200, 20, 0)])
    layouts.frame(15, boxes=[(40, 28, 240, 20, 0), (40, 120, 240, 64, 0), (0, 0, 0, 0, 0),
                             (112, 190, 96, 20, 0)])
    still(layouts, 0, 0)
    layouts.anim(1, 1, [(0, 0, 0, 150), (0, 0, 20, 150), (0, 0, 40, 150), (0, 0, 60, 150)])
    still(layouts, 2, 0)
    layouts.save()

    # HUD: counter, pause mark, side bars by difficulty, result counter
    hud = Sheet(3079, 3074, 0xFFFFFF)
    hud.box_frame(0, -30, 0, 60, 14, [(-30, 1, 60, 12, 0)])
    hud.box_frame(1, -14, -10, 14, 10, style='hollow')
    for d in range(5):
        hud.box_frame(2 + d * 2, 0, -120, 2 + d, 240)
        hud.box_frame(3 + d * 2, -2 - d, -120, 2 + d, 240)
    hud.box_frame(12, -14, -10, 14, 10)
    hud.box_frame(13, 0, 0, 80, 16, [(0, 1, 80, 14, 0)])
    hud.save()

    # pickups: star (counts to n/15), extra attempt, bonus, taken
    pick = Sheet(3080, 3075, 0xFFD23F)
    pick.box_frame(0, -5, -10, 10, 10, [(-5, -10, 10, 10, 4)])
    pick.box_frame(1, -5, -10, 10, 10, [(-5, -10, 10, 10, 5)], style='hollow')
    pick.box_frame(2, -5, -10, 10, 10, [(-5, -10, 10, 10, 6)], style='thick')
    pick.frame(3)
    for a in range(3):
        still(pick, a, a)
    still(pick, 3, 3)
    still(pick, 4, 3)
    pick.save()

    panels = Sheet(3081, 3076, 0xC9A227)
    icons = [(4 + i * 14, 2, 12, 10, 0) for i in range(5)]
    panels.box_frame(0, 0, 0, 74, 14, icons, style='hollow')
    panels.box_frame(1, -74, 0, 74, 14, [(-70 + i * 14, 2, 12, 10, 0) for i in range(5)], style='hollow')
    panels.box_frame(2, 0, 0, 12, 10, style='hollow')
    panels.frame(3)
    panels.box_frame(4, -120, -100, 240, 200, [(-100, -80, 200, 160, 0)])
    panels.frame(5)
    panels.box_frame(6, -130, -100, 260, 200, [(-100, -40, 74, 14, 0), (26, -40, 74, 14, 0),
                                                (-40, 0, 80, 16, 0), (-120, -90, 240, 20, 0)])
    for f in (7, 8, 9, 15):
        panels.frame(f)
    for d in range(5):
        panels.box_frame(10 + d, 0, 0, 74, 14, icons, style='thick')
    panels.box_frame(16, -120, -80, 240, 160, [(-110, -70, 220, 20, 0), (-40, -30, 80, 60, 0)])
    panels.save()


# ---------------------------------------------------------------- menu art (bank 4096)
def screen_data():
    over = Sheet(4101, 4096, 0x9B2226)
    over.box_frame(0, -100, -70, 200, 140)
    over.box_frame(1, -90, -10, 20, 20)
    over.box_frame(2, 70, -10, 20, 20)
    still(over, 0, 0)
    over.anim(1, 1, [(1, 0, 0, 300), (1, 40, 0, 300), (1, 80, 0, 300)])
    still(over, 2, 1)
    over.anim(3, 1, [(2, 0, 0, 300), (2, -40, 0, 300), (2, -80, 0, 300)])
    still(over, 4, 2)
    over.save()

    art = Sheet(4102, 4097, 0x6A994E)
    for n in range(5):
        art.sprite(2 + n * 2, 2, 8, 8)          # level numbers 1-5 as marks
    art.sprite(0, 0, 8, 8, 'hollow')             # 5: empty star
    art.sprite(0, 0, 8, 8)                       # 6: star
    for _ in range(7, 23):
        art.sprite(0, 0, 40, 30, 'thick')        # unlock pictures at 14-22
    art.box_frame(0, -150, -110, 300, 220)
    menu_area = (-60, -90, 170, 180, 0)
    for d in range(5):
        art.box_frame(1 + d, -158, -60 + d * 20, 36, 30, [menu_area])
    for d in range(5):
        art.box_frame(6 + d, -150, 70, 70, 8 + d * 4)
    grid = [(-100 + (i % 3) * 70, -70 + (i // 3) * 60, 44, 36, 0) for i in range(5)] + [(-50, 60, 100, 20, 0)]
    art.box_frame(11, -110, -80, 220, 170, grid, style='hollow')
    art.box_frame(12, 0, 0, 44, 36, [(4, 24, 8, 8, 0), (18, 24, 8, 8, 0), (32, 24, 8, 8, 0)], style='hollow')
    awards = [(-130 + (i % 4) * 68, -90 + (i // 4) * 52, 48, 40, 0) for i in range(12)] + [(-50, 76, 100, 20, 0)]
    art.box_frame(13, -140, -100, 280, 204, awards, style='hollow')
    art.box_frame(14, 0, 0, 48, 40, style='hollow')
    for n in range(15, 27):
        art.box_frame(n, 0, 0, 48, 40)
    art.save()

    worlds = Sheet(4103, 4098, 0x4D908E)
    for n in range(10):
        worlds.sprite(0, 0, 80, 40, 'fill' if n % 2 == 0 else 'hollow')   # world pictures at 0, 2, 4, 6, 8
    worlds.sprite(0, 0, 160, 24)                                            # 10: game over banner
    for w in range(5):
        worlds.box_frame(w, -150, 40, 70, 40 - w * 4)
    worlds.box_frame(5, -150, 30, 70, 60, style='hollow')
    worlds.save()

    board = Sheet(4104, 4099, 0x8D6E63)
    text_area = (-130, -96, 260, 176, 0)
    board.box_frame(0, -140, -100, 280, 200, [text_area, (0, 0, 0, 0, 0), (0, 0, 0, 0, 0), (0, 0, 0, 0, 0),
                                              (0, 0, 0, 0, 0), (110, 60, 24, 24, 0)])
    board.box_frame(1, -140, -100, 280, 200, [text_area, (0, 0, 0, 0, 0), (0, 0, 0, 0, 0), (-24, -50, 48, 40, 0),
                                              (0, 0, 0, 0, 0), (110, 60, 24, 24, 0)])
    for f in (2, 3, 4, 5):
        board.frame(f)
    for n in range(5):
        board.box_frame(6 + n, 0, 0, 24, 24 - n * 3)
    board.save()

    panel = Sheet(4105, 4100, 0xA3B18A)
    panel.box_frame(0, -100, -100, 200, 200, [(-80, -90, 160, 180, 0)])
    panel.save()


# ---------------------------------------------------------------- runners, icons, enemies, decor
def runner(sheet_id, image_id, color):
    s = Sheet(sheet_id, image_id, color)
    body = [(-6, -20, 12, 20, 0)]
    s.box_frame(0, -6, -20, 12, 20, body)
    s.box_frame(1, -6, -10, 12, 10, [(-6, -10, 12, 10, 0)])
    s.box_frame(2, -10, -8, 20, 8, style='hollow')
    s.box_frame(3, -6, -20, 12, 20, body, style='hollow')
    fall = [(0, 0, 0, 40), (0, 0, 12, 40)]
    still(s, 0, 0)
    still(s, 1, 3)
    s.anim(2, -1, [(0, 0, 0, 150), (3, 0, 0, 150)])
    s.anim(3, -1, [(3, 0, 0, 100), (3, 0, -6, 100), (3, 0, -10, 100), (3, 0, -6, 100)])
    s.anim(4, 1, [(0, 0, 0, 60), (0, 0, 8, 60), (0, 0, 24, 60)])
    s.anim(5, 1, [(3, 0, 0, 60), (3, 0, 8, 60), (3, 0, 24, 60)])
    s.anim(6, -1, fall)
    s.anim(7, -1, [(3, dx, dy, ms) for (_, dx, dy, ms) in fall])
    s.anim(8, 1, [(1, 0, 0, 250), (1, 0, 0, 250)])
    s.anim(9, 1, [(2, 0, 0, 200), (2, 0, -8, 200)])
    s.anim(10, -1, [(2, dx, dy, ms) for (_, dx, dy, ms) in fall])
    still(s, 11, 2)
    s.save()


def portrait(sheet_id, image_id, color):
    s = Sheet(sheet_id, image_id, color)
    s.sprite(-30, -30, 60, 60)
    s.save()


def attempt_icons(sheet_id, image_id, color):
    s = Sheet(sheet_id, image_id, color)
    s.box_frame(0, 0, 0, 12, 10, style='hollow')
    s.box_frame(1, 0, 0, 12, 10)
    s.box_frame(2, 0, 0, 12, 10, style='hollow')
    s.box_frame(3, 0, 0, 12, 10)
    s.frame(4)
    s.save()


def enemy(sheet_id, image_id, color, kind):
    s = Sheet(sheet_id, image_id, color)
    s.box_frame(0, -8, -16, 16, 16, [(-8, -16, 16, 16, kind)])
    s.box_frame(1, -8, -6, 16, 6, style='hollow')
    fall = [(0, 0, 0, 40), (0, 0, 12, 40)]
    still(s, 0, 0)
    s.anim(1, 1, [(0, 0, 0, 300), (0, 0, -4, 300)])
    s.anim(2, 1, [(0, 0, 0, 300), (0, 0, -4, 300)])
    s.anim(3, -1, fall)
    s.anim(4, -1, fall)
    still(s, 5, 1)
    s.anim(6, 1, [(1, 0, 0, 300), (1, 0, 0, 300)])
    s.anim(7, -1, [(0, 0, 0, 80), (0, -4, 0, 80)])
    s.anim(8, -1, [(0, 0, 0, 80), (0, -4, 0, 80)])
    still(s, 9, 0)
    s.anim(10, -1, [(0, 0, 0, 80), (0, 0, -6, 80)])
    s.anim(11, -1, [(0, 0, 0, 80), (0, 0, 6, 80)])
    s.save()


def actor_data():
    colors = [0x2A9D8F, 0xE9C46A, 0xF4A261, 0xE76F51, 0x8AB17D]
    # (runner A, image), (runner B, image), (portrait A), (portrait B), (attempt icons, image) by difficulty
    sets = [((6147, 6144), (6148, 6145), 6149, 6150, (5127, 5122)),
            ((7171, 7168), (7172, 7169), 7173, 7174, (6151, 6146)),
            ((8195, 8192), (8196, 8193), 8198, 8197, (7175, 7170)),
            ((5124, 5121), (9219, 9216), 5125, 9221, (8199, 8194)),
            ((5123, 5120), (9220, 9217), 5126, 9222, (9223, 9218))]
    for d, (a, b, pa, pb, icons) in enumerate(sets):
        runner(a[0], a[1], colors[d])
        runner(b[0], b[1], colors[(d + 2) % 5])
        portrait(pa, pa + 16, colors[d])
        portrait(pb, pb + 16, colors[(d + 2) % 5])
        attempt_icons(icons[0], icons[1], 0xE63946)
    enemy(15370, 15360, 0x7B2CBF, 0)   # stomped by a runner
    enemy(15371, 15361, 0x9D4EDD, 0)
    enemy(15372, 15362, 0xD00000, 1)   # kills a runner
    enemy(15373, 15363, 0x6C757D, 3)   # a block the runners push against
    decor = Sheet(13324, 13317, 0x386641)
    decor.box_frame(0, -8, -24, 16, 24, style='hollow')
    decor.box_frame(1, -4, -12, 8, 12)
    decor.save()
    far = Sheet(13325, 13318, 0xA7C957)
    far.box_frame(0, -16, -48, 32, 48, style='hollow')
    far.save()


# ---------------------------------------------------------------- levels (bank 2048)
TILE_IMAGE = 2080
CELL = 16
COLS, ROWS = 100, 20
PLATFORM, SOLID, HAZARD = 0, 1, 2


class Bits:
    def __init__(self):
        self.bits = []

    def put(self, value, n):
        self.bits += [(value >> (n - 1 - i)) & 1 for i in range(n)]

    def data(self):
        bits = self.bits + [0] * (-len(self.bits) % 8)
        return bytes(int(''.join(map(str, bits[i:i + 8])), 2) for i in range(0, len(bits), 8))


def level(index):
    half = ROWS * CELL // 2
    # one layout for both halves: (x, y, width in cells, height in cells, event type), y of the upper half
    events = []
    for top, shift in ((0, 0), (half, 160)):
        events += [(0, top + 48, 35 + shift // 16, 1, PLATFORM), (480 + shift, top + 96, 38, 1, PLATFORM),
                   (0, top + 144, COLS, 1, SOLID), (300 + shift * 3, top + 141, 3, 1, HAZARD),
                   (1000 + shift, top + 64, 1, 2, SOLID)]
    stars = [(200, 48), (300, 48), (400, 48), (600, 96), (700, 96), (800, 96), (650, 144), (750, 144),
             (230, half + 48), (380, half + 48), (520, half + 48), (760, half + 96), (900, half + 96),
             (1400, half + 144), (1500, half + 144)]
    shift = (index % 5) * 8
    objects = [(0, x + shift, y) for (x, y) in stars] + [(1, 1100, half + 144)]
    # (sheet param, behaviour type, x, y)
    enemies = [(2, 6, 850, 96), (0, 1, 1300, 144), (0, 4, 1500, 144), (0, 3, 1250, half + 144),
               (0, 5, 1450, half + 144), (3, 2, 600, half + 16), (1, 7, 1100, half + 96)]

    cells = [[0] * COLS for _ in range(ROWS)]
    for (x, y, w, h, kind) in events:
        for c in range(x // CELL, min(COLS, x // CELL + w)):
            for r in range(y // CELL, y // CELL + h):
                cells[r][c] = {PLATFORM: 1, SOLID: 2, HAZARD: 3}[kind]

    b = Bits()
    b.put(0, 8)
    b.put(16, 16)
    b.put(half + 16, 16)
    for v in (0, 0, TILE_IMAGE, CELL, CELL, 0, 0):
        b.put(v, 16)
    b.put(COLS, 16)
    b.put(ROWS, 16)
    for row in cells:
        for v in row:
            b.put(v, 8)
    sections = [(15, [(15, 24, 16, [(1, 1), (0, 1)]), (15, 24, half + 16, [(0, 1), (0, 1)])]),
                (9, [(9, x, y, [(w, 16), (h, 16), (k, 16)]) for (x, y, w, h, k) in events]),
                (0, [(0, x, y, [(p, 4), (0, 16), (0, 1), (t, 16), (0, 16), (0, 16), (0, 16), (0, 16)])
                     for (p, t, x, y) in enemies]),
                (17, [(17, x, y, [(k, 2), (0, 1)]) for (k, x, y) in objects]),
                (2, [(2, x, y, [(p, 3), (0, 1)]) for (p, x, y) in ((0, 120, 144), (1, 560, 48), (0, 420, half + 144))]),
                (3, [(3, x, y, [(0, 3), (0, 1)]) for x, y in ((260, 144), (900, 144), (340, half + 144))])]
    b.put(len(sections), 8)
    for kind, entries in sections:
        b.put(kind, 8)
        b.put(len(entries), 16)
        for (sub, x, y, payload) in entries:
            b.put(sub, 8)
            b.put(x, 16)
            b.put(y, 16)
            for v, n in payload:
                b.put(v, n)
    return b.data()


def level_data():
    for i in range(25):
        write(2048 + i, level(i))
    # tiles 1 platform, 2 solid, 3 hazard
    colors = [0x9E7B4F, 0x5B5B5B, 0xC0392B]
    pixels = []
    for j in range(CELL):
        row = []
        for c in colors:
            row += [((c >> 16) & 255, (c >> 8) & 255, c & 255, 255)] * CELL
        pixels.append(row)
    write(TILE_IMAGE, png(len(colors) * CELL, CELL, pixels))
    for image, color in ((11279, 0xCDEAC0), (12322, 0xF6E3B4), (13331, 0xDDEFF7), (14360, 0xF2B5A0)):
        write(image, flat_png(15 * CELL, 20 * CELL, color))


# ---------------------------------------------------------------- fonts (bank 19456)
def font(sheet_id, image_id, color):
    from PIL import Image, ImageDraw, ImageFont
    face = ImageFont.truetype('/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf', 11)
    chars = [chr(c) for c in range(32, 127)] + [chr(c) for c in range(160, 256)]
    height = 14
    widths = [max(3, int(face.getlength(c) + 0.999)) + 1 for c in chars]
    width = sum(widths)
    img = Image.new('RGBA', (width, height), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    rgb = ((color >> 16) & 255, (color >> 8) & 255, color & 255)
    x = 0
    for c, w in zip(chars, widths):
        draw.text((x, 1), c, font=face, fill=rgb + (255,))
        x += w
    # binarise the alpha: the phone draws glyphs with plain transparency
    px = img.load()
    for j in range(height):
        for i in range(width):
            px[i, j] = rgb + (255,) if px[i, j][3] >= 110 else (0, 0, 0, 0)
    fields = [[] for _ in range(10)]
    x = 0
    for w in widths:
        for f, v in enumerate((0, 0, x, 0, w, height, 0, 0, w, height)):
            fields[f].append(v)
        x += w
    packed = b''.join(struct.pack('>h', v) for column in fields for v in column)
    write(sheet_id, struct.pack('>HbhHH', image_id & 0x3FF, 0, len(packed) + 4, 0, len(widths)) + packed)
    path = os.path.join(OUT, str(image_id))
    img.save(path, 'PNG')


# ---------------------------------------------------------------- music (bank 18432)
def midi(notes, program):
    track = bytes([0, 0xC0, program])
    for n in notes:
        track += bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0])
    track += bytes([0, 0xFF, 0x2F, 0])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


def music_data():
    tunes = [[60, 64, 67, 72, 67, 64], [62, 65, 69, 65], [57, 60, 64, 60], [55, 59, 62, 67],
             [53, 57, 60, 57], [48, 52, 55, 52]]
    types = b''
    for i, tune in enumerate(tunes):
        write(18432 + i, midi(tune, i * 8))
        types += struct.pack('>HB', 18432 + i, 0)
    write('types', types)


# ---------------------------------------------------------------- splash (CommonMIDlet.splashBytes)
def splash_bytes():
    key = (5, 1, 2)   # SplashCanvas' key "512"
    image = flat_png(96, 48, 0xFFFFFF)
    enc = [(~(b + key[1] - (1 if i % key[0] == key[2] else 0))) & 0xFF for i, b in enumerate(image)]
    signed = [v - 256 if v > 127 else v for v in enc]
    return ',\n'.join('        ' + ', '.join(str(v) for v in signed[i:i + 16]) for i in range(0, len(signed), 16))


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    start_data()
    menu_data()
    screen_data()
    actor_data()
    level_data()
    font(19457, 19460, 0x3B2314)
    font(19456, 19461, 0x1B3B6F)
    music_data()
    if '--splash' in sys.argv:
        print(splash_bytes())
