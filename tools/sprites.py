#!/usr/bin/env python3
"""Writes the blank placeholder sprite data into src/main/resources/res.

The sprite art is missing, so this writes plain boxes in the exact format Initializer reads
(DataInputStream, big-endian):

  /res/50332180        the table: 18 patches, 10 source-bucket counts, 942 items, 1891 frames,
                       97 groups (ref, param pairs: a layer's swap-group byte names the group that
                       swaps a frame for that layer's colour, see SpriteSet)
  /res/<50332181+r>    region r: composite frames, animations, layers (bit sets over the 1891
                       frames + swap-group byte), for every region a caller loads
  /res/<id>            one PNG per image source, id = 571015822 + (bucket << 16) + index
  /res/33554941        the logo (cut at 60 and 79 px by GameController screen 9)
  /res/33554942, 943   the two splash pictures shown in turn at GameController screen 14

Each distinct image (size, colours) is one source, one item and one frame, shared by every
region that draws it. Sizes are chosen for the 240 x 320 layout; see shared/REGIONS.md.

Run: python3 tools/sprites.py   (from the repository root, or anywhere)
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "res")

FRAMES, ITEMS, SOURCES, PATCHES, GROUPS = 1891, 942, 727, 18, 97
BUCKETS = [73] * 9 + [70]  # sums to SOURCES
FIRST_IMAGE = 571015822
TABLE = 50332180
LOGO = 33554941
SPLASHES = (33554942, 33554943)


# --- colours -----------------------------------------------------------------------------------

def mix(c, t, f):
    """c moved the share f towards t."""
    return tuple(int(a + (b - a) * f) for a, b in zip(rgb(c), rgb(t)))


def rgb(c):
    return c if isinstance(c, tuple) else ((c >> 16) & 255, (c >> 8) & 255, c & 255)


def darker(c):
    return mix(c, (0, 0, 0), 0.4)


def lighter(c):
    return mix(c, (255, 255, 255), 0.45)


GREY, WHITE, DARK = 0xA0A0A0, 0xF0F0F0, 0x505050
RED, ORANGE, YELLOW, GREEN = 0xE04040, 0xF09030, 0xF0D040, 0x50B050
CYAN, BLUE, PURPLE, PINK = 0x40C0D0, 0x5070D0, 0xA060C0, 0xF080A0
BROWN, TAN, GOLD, CREAM = 0x9A6A3A, 0xD8B080, 0xE0B020, 0xFFF0C0
CYCLE = [GREY, WHITE, GREEN, CYAN, YELLOW, ORANGE, RED, PURPLE, BLUE, PINK]
# the order-slot colours of Customer.colors; layer v of a customer region draws colour v
CUSTOMER = [0xF8E056, 0x31BE01, 0x0054A6, 0xBE31BE, 0xFC0001]
# waitress outfits, layer (3 - level) * 16 + ... of region 86, and the five alternate outfits
OUTFIT = [0xE05080, 0x5080E0, 0x40A060, 0x8060C0]
ALT_OUTFIT = [0xD04040, 0x4040D0, 0x30A0A0, 0xC0A020, 0x606060]
WORLD = [0xC89868, 0x88A8C8, 0xA8C088, 0xC898B8, 0x9898C0]
STRIPS = [0x8CB4D8, 0x7CA46C, 0x5C8C4C, 0x4C7040]

DIGITS = ["01110100011001110101110011000101110", "00100011000010000100001000010001110",
          "01110100010000100010001000100011111", "11111000100010000010000011000101110",
          "00010001100101010010111110001000010", "11111100001111000001000011000101110",
          "00110010001000011110100011000101110", "11111000010001000100010000100001000",
          "01110100011000101110100011000101110", "01110100011000101111000010001001100"]


# --- PNG ---------------------------------------------------------------------------------------

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png(palette, rows):
    """A palette PNG of rows of palette indexes."""
    depth = 1 if len(palette) <= 2 else 2
    raw = bytearray()
    for row in rows:
        raw.append(0)
        bits = n = 0
        for v in row:
            bits, n = bits << depth | v, n + depth
            if n == 8:
                raw.append(bits)
                bits = n = 0
        if n:
            raw.append(bits << (8 - n))
    ihdr = struct.pack(">IIBBBBB", len(rows[0]), len(rows), depth, 3, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"PLTE", b"".join(bytes(rgb(c)) for c in palette))
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + chunk(b"IEND", b""))


def render(spec):
    if spec[0] == "box":  # flat fill with a 1 px darker border
        _, w, h, fill = spec
        return png([fill, darker(fill)],
                   [[1 if x in (0, w - 1) or y in (0, h - 1) else 0 for x in range(w)] for y in range(h)])
    _, d = spec  # a score digit, 7 x 9
    g = DIGITS[d]
    return png([CREAM, DARK], [[1 if 1 <= x <= 5 and 1 <= y <= 7 and g[(y - 1) * 5 + x - 1] == "1" else 0
                                for x in range(7)] for y in range(9)])


# --- frames, groups and regions ----------------------------------------------------------------

images = []     # image specs; index = source = item = global frame
image_index = {}
# group -> {frame: frame of that layer}: 0 none, 1-4 seat colours 1-4 (customers, chairs),
# 5-8 waitress outfits, 9 a chair with no colour
groups = [dict() for _ in range(GROUPS)]


def image(spec):
    if spec not in image_index:
        image_index[spec] = len(images)
        images.append(spec)
    return image_index[spec]


def box(w, h, fill):
    return image(("box", w, h, rgb(fill)))


def at(frame, w, h, anchor, ox=0, oy=0):
    """A part anchored at the drawing point: anchor is t/m/b then l/c/r."""
    dy = {"t": 0, "m": -(h // 2), "b": -h}[anchor[0]]
    dx = {"l": 0, "c": -(w // 2), "r": -w}[anchor[1]]
    return (frame, dx + ox, dy + oy)


def part(w, h, fill, anchor="tl", ox=0, oy=0):
    return at(box(w, h, fill), w, h, anchor, ox, oy)


def coloured(w, h, colours, kinds):
    """A box in colours[0] that layers of kind kinds[i] draw in colours[i + 1]."""
    base = box(w, h, colours[0])
    for kind, c in zip(kinds, colours[1:]):
        groups[kind][base] = box(w, h, c)
    return base


class Region:
    def __init__(self, layers=1, kinds=None):
        self.comps, self.comp_index, self.anims = [], {}, []
        self.kinds = kinds if kinds is not None else [0] * layers

    def anim(self, *steps):
        """Steps are (parts, ms); parts a part or a list of parts."""
        out = []
        for parts, ms in steps:
            parts = tuple(parts) if isinstance(parts, list) else (parts,)
            if parts not in self.comp_index:
                self.comp_index[parts] = len(self.comps)
                self.comps.append(parts)
            out.append((self.comp_index[parts], ms))
        self.anims.append(out)
        return self

    def frames(self):
        return {f for parts in self.comps for f, _, _ in parts}

    def data(self):
        out = bytearray(struct.pack(">h", len(self.comps)))
        for parts in self.comps:
            out += struct.pack(">b", len(parts))
            for f, dx, dy in parts:
                out += struct.pack(">hhh", f, dx, dy)
        out += struct.pack(">h", len(self.anims))
        for steps in self.anims:
            out += struct.pack(">b", len(steps))
            for comp, ms in steps:
                assert ms % 10 == 0 and ms > 0
                out += struct.pack(">hh", comp, ms // 10)
        out += struct.pack(">b", len(self.kinds))
        for kind in self.kinds:
            used = {groups[kind].get(f, f) for f in self.frames()}
            bits = bytearray((FRAMES + 7) // 8)
            for f in used:  # lowest bit first, as Initializer sets them
                bits[f // 8] |= 1 << (f % 8)
            out += struct.pack(">Hh", FRAMES, len(used)) + bits + struct.pack(">b", kind)
        return bytes(out)


regions = {}


def steps(parts, ms, n=1):
    return [(parts, ms)] * n


# --- what the callers need (shared/REGIONS.md) --------------------------------------------------

def seat_layers():
    """Regions 0 and 16: a state marker above the head per animation, arms for 14 and 17."""
    r = Region(kinds=[0, 1, 2, 3, 4])
    for a in range(18):
        if a in (14, 17):
            r.anim((part(12, 3, TAN if a == 17 else BROWN, "bc", 0, -8), 500))
        else:
            r.anim((part(6, 6, CYCLE[a % len(CYCLE)], "bc", 0, -27), 500))
    return r


regions[0] = seat_layers()
regions[16] = seat_layers()

# Region 1: emotes over customers, the podium meter and end, the queue's number plate.
emote = lambda c, oy=-26: part(10, 10, c, "bc", 0, oy)
meter = lambda n, c: [part(3, 4, c, "bl", -15 + 3 * j, -26) for j in range(n)]
r = Region()
r.anim((emote(GREY), 100))
r.anim((emote(RED), 250), (emote(darker(RED)), 250))
r.anim((emote(ORANGE), 250), (emote(YELLOW), 250))
r.anim(*steps(emote(CYAN), 300, 3))
r.anim((emote(GREEN), 300), (emote(lighter(GREEN)), 300), (emote(GREEN), 300))
r.anim((emote(YELLOW), 300), (emote(WHITE), 300), (emote(YELLOW), 300))
r.anim((meter(10, GREEN), 250), (meter(10, WHITE), 250), (meter(10, GREEN), 250), (meter(10, WHITE), 250))
r.anim((emote(PURPLE), 300), (emote(lighter(PURPLE)), 300))
r.anim(*[(emote(GREY, -26 - 4 * s), 250) for s in range(4)])
r.anim((part(22, 8, GREY, "tc"), 300))
r.anim((part(22, 8, YELLOW, "tc"), 300), (part(22, 8, ORANGE, "tc"), 300))
r.anim(*[(meter(n, GREEN), 100) for n in range(1, 11)])
r.anim((emote(PINK), 250), (emote(RED), 250))
regions[1] = r

# Regions 2-15: customer bodies (layer v in colour v) and the queue figures' moods (10-12).
for k in range(2, 16):
    w, h = (12, 18) if k in (9, 10) else (16, 24)
    body = coloured(w, h, CUSTOMER, [1, 2, 3, 4])
    r = Region(kinds=[0, 1, 2, 3, 4])
    for a in range(14):
        if a in (10, 11, 12):
            face = part(6, 4, [GREEN, RED, ORANGE][a - 10], "tc", 0, -h + 3)
            r.anim(([at(body, w, h, "bc"), face], 1000))
        else:
            r.anim((at(body, w, h, "bc"), 500), (at(body, w, h, "bc", 0, -1), 500))
    regions[k] = r


def generic(w, h, base, count=16, layers=1):
    """Art with one box per animation, coloured by animation (dirt; 108 and 114, no user yet)."""
    colours = [base] + CYCLE
    r = Region(layers)
    for a in range(count):
        r.anim((part(w, h, colours[a % len(colours)], "mc"), 500))
    return r


# Desk's art: 17+o tables (animation n for n + 1 rows of seats), 18+o dirt, 19+o plates (0: the food
# going as it is eaten, 1: empty plates), 20+o chairs (layer v: seat colour v, 5: none).
chair = coloured(10, 10, CUSTOMER + [GREY], [1, 2, 3, 4, 9])
plate = part(20, 12, WHITE, "mc")
food = [part(4, 4, ORANGE, "tl", -8 + 4 * j, -2) for j in range(4)]
for world in range(5):
    o = world * 12
    regions[17 + o] = Region()
    for a in range(16):
        rows = min(a, 3) + 1
        regions[17 + o].anim((part(32, 16 * rows + 4, BROWN, "mc"), 500))
    regions[18 + o] = generic(20, 12, 0x807050)
    regions[19 + o] = Region().anim(*[([plate] + food[:4 - s], 500) for s in range(4)]).anim(
        ([plate, part(4, 4, GREY, "tl", -6, -2), part(4, 4, GREY, "tl", 2, -1)], 500))
    for a in range(2, 16):
        regions[19 + o].anim((plate, 500))
    regions[20 + o] = Region(kinds=[0, 1, 2, 3, 4, 9])
    for a in range(16):
        regions[20 + o].anim((at(chair, 10, 10, "mc"), 500))
    regions[21 + o] = Region().anim((part(60, 40, WORLD[world]), 1000))
    r = Region()
    for i in range(4):
        r.anim((part(60, 12, STRIPS[i], "tl", 0, 12 * i), 1000))
    regions[22 + o] = r
    regions[23 + o] = Region().anim((part(12, 16, CYAN, "bc"), 500)).anim(
        (part(12, 16, CYAN, "bc"), 250), (part(12, 16, WHITE, "bc"), 250))
    regions[24 + o] = Region().anim((part(12, 20, BLUE, "bc"), 500)).anim(
        (part(12, 20, BLUE, "bc"), 250), (part(12, 20, RED, "bc"), 250))
    regions[25 + o] = Region().anim((part(28, 20, TAN, "mc"), 500)).anim(
        (part(28, 20, TAN, "mc"), 250), (part(28, 20, ORANGE, "mc"), 250))
    regions[26 + o] = Region().anim((part(120, 24, BROWN, "mc"), 1000))
    regions[27 + o] = Region().anim((part(40, 40, darker(WORLD[world])), 1000),
                                    (part(40, 40, lighter(WORLD[world])), 1000))
    regions[28 + o] = Region().anim((part(24, 10, DARK, "bc"), 1000))

# 77: story score bar, 20 pieces over a frame; the last four pieces span the two goals.
bar = part(64, 12, DARK, "bc", 0, -4)
regions[77] = Region().anim(*[([bar] + [part(3, 8, GOLD if j >= 16 else GREEN, "tl", -30 + 3 * j, -14)
                                        for j in range(n)], 100) for n in range(21)])
# 78: endless bar, one step of 1220 ms per step spent, five blocks going.
regions[78] = Region().anim(*[([bar] + [part(11, 8, GREEN, "tl", -30 + 12 * j, -14) for j in range(5 - n)], 1220)
                              for n in range(6)])
# 81: game-over mark (anim 0) and the endless step pieces (anim 1: piece, flash, piece).
piece = part(6, 5, GREEN)
regions[81] = Region().anim(*[(part(56, 16, RED if s % 2 == 0 else ORANGE, "bc", -32, -2), 250) for s in range(4)]).anim(
    (piece, 100), (part(8, 7, WHITE, "tl", -1, -1), 150), (piece, 100))
regions[82] = Region().anim((part(120, 20, 0x404060, "bl"), 1000), (part(120, 20, 0x404060, "br"), 1000))
regions[83] = Region().anim((part(28, 12, GOLD, "bc"), 1000))
regions[84] = Region().anim(*[(at(image(("digit", n // 5)), 7, 9, "bc", 0, 2 * (3 - n % 5)), 400)
                              for n in range(50)])


def waitress(body):
    """16 tracks: down, side (a nose that the mirror turns), up, idle; + 4, 8, 12 when carrying."""
    tracks = []
    for a in range(16):
        t = a & 3
        bob = [at(body, 14, 28, "bc"), at(body, 14, 28, "bc", 0, -1)]
        if t == 0:
            tracks.append([([b, part(6, 4, CREAM, "tc", 0, b[2] + 2)], 200) for b in bob])
        elif t == 1:
            tracks.append([([b, part(3, 3, CREAM, "tl", 7, b[2] + 4)], 200) for b in bob])
        elif t == 2:
            tracks.append([(b, 200) for b in bob])
        else:
            tracks.append([([bob[0], part(6, 4, CREAM, "tc", 0, -26)], 1000)])
    return tracks


r = Region(kinds=[5 + (layer >> 4) for layer in range(64)] + [0])
for a in waitress(coloured(14, 28, [PINK] + OUTFIT, [5, 6, 7, 8])):
    r.anim(*a)
regions[86] = r
regions[87] = Region()
for a in range(4):
    regions[87].anim((part(10, 8, WHITE, "bc", 0, -6), 1000))
for k, c in zip(range(88, 96), [ORANGE, CYAN, GREY, WHITE, BLUE, BROWN, PINK, GREEN]):
    regions[k] = Region()
    for a in range(8):
        regions[k].anim((part(8, 8, c, "bl", -15 if a % 2 == 0 else 7, -10), 500))
for k, c in zip(range(96, 101), ALT_OUTFIT):
    regions[k] = Region()
    for a in waitress(box(14, 28, c)):
        regions[k].anim(*a)

# 101: chairs in the five seat colours; 108, 114: level art whose users are missing.
regions[101] = Region(kinds=[0, 1, 2, 3, 4])
for a in range(16):
    regions[101].anim((at(chair, 10, 10, "mc"), 500))
regions[108] = generic(16, 16, PURPLE)
regions[114] = generic(16, 16, PINK)

# 102: the menu skin, 67 steps named by MenuScreen (all drawn from an anchor on the screen edge).
BORDER, BANNER, ROW, ROW_ON, PANEL = BROWN, ORANGE, 0xF0C890, 0xF08030, 0xD0A060
skin = [
    part(16, 16, BORDER, "tl"), part(16, 16, BORDER, "tr"), part(16, 16, BORDER, "bl"), part(16, 16, BORDER, "br"),
    part(6, 20, BORDER, "tr"), part(6, 20, BORDER, "tl"), part(20, 6, BORDER, "tl"), part(20, 6, BORDER, "bl"),
    part(8, 8, BANNER, "tl", 4, 4), part(8, 8, BANNER, "tr", -4, 4), part(8, 8, BANNER, "bl", 4, -4),
    part(8, 8, BANNER, "br", -4, -4),
    part(60, 18, ROW, "tl"), part(60, 18, ROW_ON, "tl"), part(60, 18, ROW, "tr"), part(60, 18, ROW_ON, "tr"),
    part(30, 18, ROW, "tc"), part(30, 18, ROW_ON, "tc"),
] + [part(32, 32, CYCLE[2 + i], "tc") for i in range(5)] + [  # 18-22 upgrades
    part(16, 16, GREY, "tc"),                                          # 23
    part(20, 12, PANEL, "tr"), part(10, 12, PANEL, "tl"), part(50, 12, PANEL, "tl"),  # 24-26 panel
    part(10, 24, BANNER, "tl"), part(10, 24, BANNER, "tr"), part(160, 24, BANNER, "tc"),
    part(10, 14, BANNER, "bl"), part(10, 14, BANNER, "br"), part(160, 14, BANNER, "bc"),
    part(8, 8, BANNER, "bl", -12, -4), part(8, 8, BANNER, "bl", 4, -4),  # 33, 34 beside the title
]
for c in (GREEN, GOLD, BLUE, GREY):  # 35-42: rating 0-3, plain and highlighted
    skin += [part(28, 28, c, "tc"), part(28, 28, lighter(c), "tc")]
skin += [part(160, 96, c, "tc") for c in WORLD]                                  # 43-47 worlds
skin += [part(16, 8, GREY, "tc"), part(16, 8, ORANGE, "tc"), part(16, 8, GREY, "bc"),
         part(16, 8, ORANGE, "bc"), part(6, 23, BORDER, "tr"), part(6, 23, BORDER, "tl"),  # 48-53
         part(16, 16, GREY, "tc")]                                                 # 54
for c in CYCLE[2:8]:  # 55-66: six outfit options, plain and highlighted
    skin += [part(32, 32, c, "tc"), part(32, 32, lighter(c), "tc")]
assert len(skin) == 67
regions[102] = Region().anim(*[(p, 100) for p in skin])
regions[103] = Region().anim((part(180, 96, TAN, "tc"), 100), *[
    (part(36, 24, [WHITE, YELLOW, ORANGE, RED][lvl], "tl", -84 + 42 * lvl, 6 + 30 * tier), 100)
    for tier in range(3) for lvl in range(4)])
regions[105] = Region().anim((part(160, 96, CREAM, "tc"), 100),
                             *[(part(120, 64, c, "tc", 0, 16), 100) for c in WORLD + [DARK]])
for k, c in ((106, BROWN), (107, WHITE)):
    regions[k] = Region().anim((part(14, 14, c, "bc"), 500)).anim(
        (part(14, 14, c, "bc"), 250), (part(14, 14, RED, "bc"), 250))
regions[109] = Region().anim((part(10, 10, GOLD, "bc", 0, -2), 1000))
regions[110] = Region().anim((part(10, 10, GREEN, "bc", 0, -2), 1000))
for k, c in ((111, GREY), (112, RED), (113, BLUE)):
    regions[k] = Region().anim((part(12, 12, c, "bc"), 1000))
regions[115] = Region()
for a in range(3):
    regions[115].anim(*[(part(12, 12, [RED, ORANGE, YELLOW][(a + s) % 3], "bc", 0, -2), 200) for s in range(3)])
for k in range(116, 121):
    regions[k] = Region().anim(*[(part(6, 6, WHITE, "tl", dx, dy), 150)
                                 for dx, dy in ((-6, -6), (0, -6), (0, 0), (-6, 0))])


# --- files -------------------------------------------------------------------------------------

def source_id(index):
    bucket = 0
    while index >= sum(BUCKETS[:bucket + 1]):
        bucket += 1
    return FIRST_IMAGE + (bucket << 16) + index


def table():
    assert len(images) < ITEMS and len(images) <= SOURCES
    out = bytearray()
    for _ in range(PATCHES):
        out += struct.pack(">h", 0)
    out += struct.pack(">10h", *BUCKETS)
    spare = ITEMS - 1  # unused frames name an item no frame loads, so unloading them frees nothing
    for i in range(ITEMS):
        out += struct.pack(">hb", i if i < len(images) else 0, -1)
    for f in range(FRAMES):
        out += struct.pack(">hb", f if f < len(images) else spare, 0)
    for g in groups:
        out += struct.pack(">h", len(g))
        for ref, param in sorted(g.items()):
            out += struct.pack(">hh", ref, param)
    return bytes(out)


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {TABLE: table(), LOGO: render(("box", 128, 48, ORANGE))}
    for splash in SPLASHES:
        files[splash] = render(("box", 200, 120, ORANGE))
    for r, region in regions.items():
        files[TABLE + 1 + r] = region.data()
    for i, spec in enumerate(images):
        files[source_id(i)] = render(spec)
    for name in os.listdir(OUT):  # images and regions left from an earlier run
        if name.isdigit() and int(name) not in files and (
                TABLE < int(name) <= TABLE + 121 or FIRST_IMAGE <= int(name) < source_id(SOURCES - 1) + 1):
            os.remove(os.path.join(OUT, name))
    for name, data in files.items():
        with open(os.path.join(OUT, str(name)), "wb") as f:
            f.write(data)
    print("%d files, %d bytes, %d images, %d regions" % (
        len(files), sum(len(d) for d in files.values()), len(images), len(regions)))


if __name__ == "__main__":
    main()
