#!/usr/bin/env python3
"""Builds the sample data database src/main/assets/databases/data.db (the schema VolumeDatabase,
LogicPackReader and Level read) and a plain placeholder PNG for each artwork a puzzle names.
Every puzzle is checked by brute force to have exactly one solution under its clues.
Run from the project folder: python3 build/sample_data.py"""
import itertools, os, random, sqlite3, struct, zlib

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DB = os.path.join(BASE, "src", "main", "assets", "databases", "data.db")
ART = os.path.join(BASE, "src", "main", "res", "drawable-nodpi")

NAMES = [["Ann", "Bob", "Cid", "Dee"], ["Eva", "Finn", "Gus", "Hana"], ["Ivy", "Jon", "Kit", "Lea"],
         ["Max", "Nia", "Otto", "Pia"]]
# category name, labels, phrase for an entity with that label
CATS = [("Pet", ["cat", "dog", "fish", "bird"], "the {} owner"),
        ("Colour", ["red", "green", "blue", "gold"], "the fan of {}"),
        ("Drink", ["tea", "coffee", "juice", "milk"], "the {} drinker"),
        ("Fruit", ["apple", "pear", "plum", "fig"], "the one who picked the {}"),
        ("Town", ["Ayr", "Bray", "Cork", "Derry"], "the visitor from {}"),
        ("Sport", ["chess", "golf", "judo", "polo"], "the {} player"),
        ("Hat", ["cap", "beret", "bowler", "fedora"], "the one in the {}"),
        ("Boat", ["Aurora", "Breeze", "Comet", "Dawn"], "the owner of the {}")]


def solutions(n, m, clues, limit=2):
    """Assignments (one permutation per category after the first) that satisfy the clues, up to limit."""
    found = []
    for perms in itertools.product(itertools.permutations(range(m)), repeat=n - 1):
        sol = [tuple(range(m))] + list(perms)  # sol[k][e] = item of category k held by entity e
        if all(holds(sol, c) for c in clues):
            found.append(sol)
            if len(found) == limit:
                break
    return found


def holds(sol, clue):
    k1, i1, k2, i2, same = clue
    return (sol[k1].index(i1) == sol[k2].index(i2)) == same


def make_puzzle(rnd, n, m):
    names = rnd.choice(NAMES)[:m]
    cats = [("Name", names, "{}")] + [(c[0], c[1][:m], c[2]) for c in rnd.sample(CATS, n - 1)]
    sol = [tuple(range(m))] + [tuple(rnd.sample(range(m), m)) for _ in range(n - 1)]
    true_clues = [(k1, i1, k2, i2, sol[k1].index(i1) == sol[k2].index(i2))
                  for k1, k2 in itertools.combinations(range(n), 2) for i1 in range(m) for i2 in range(m)]
    rnd.shuffle(true_clues)
    clues, left = [], len(solutions(n, m, [], None))
    for c in true_clues:  # add clues that cut the solutions down to one, then drop those not needed
        count = len(solutions(n, m, clues + [c], None))
        if count < left:
            clues, left = clues + [c], count
        if left == 1:
            break
    for c in list(clues):
        rest = [x for x in clues if x is not c]
        if len(solutions(n, m, rest)) == 1:
            clues = rest
    assert solutions(n, m, clues) == [sol]
    return cats, sol, clues


def phrase(cats, k, i):
    return cats[k][2].format(cats[k][1][i])


def sentence(cats, clue):
    k1, i1, k2, i2, same = clue
    text = phrase(cats, k1, i1) + (" is " if same else " is not ") + phrase(cats, k2, i2) + "."
    return text[0].upper() + text[1:]


def codes(n, m, sol):
    """Solution codes "XiYj": pairs with A as A?X?, every other pair with the later letter first."""
    out = []
    for k1, k2 in itertools.combinations(range(n), 2):
        row, col = (k1, k2) if k1 == 0 else (k2, k1)
        for e in range(m):
            out.append("%s%d%s%d" % (chr(65 + row), sol[row][e] + 1, chr(65 + col), sol[col][e] + 1))
    return out


def png(path, rgb):
    """A 48x48 PNG: one filled circle in the given colour on a transparent background."""
    rows = b""
    for y in range(48):
        rows += b"\0" + b"".join(bytes(rgb + (255,)) if (x - 23.5) ** 2 + (y - 23.5) ** 2 < 22 ** 2
                                 else b"\0\0\0\0" for x in range(48))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 48, 48, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


# volume id, title, description, iapkey, individualStories, hasDifficulties, dailyVolume, displayOrder,
# artwork, puzzles as (id, categories, items, difficulty)
VOLUMES = [
    (1, "First Steps", "Three small puzzles to start with.", "", 1, 0, 0, 2, "First-Steps",
     [(101, 3, 3, -1), (102, 3, 3, -1), (103, 3, 3, -1)]),
    (2, "Stepping Stones", "Easy, medium and hard puzzles.", "", 1, 1, 0, 3, "Step-By-Step",
     [(201, 3, 3, 0), (202, 3, 4, 1), (203, 4, 4, 2)]),
    (3, "Village Tales", "Five puzzles that tell one story.", "", 0, 1, 0, 4, "Village",
     [(301, 3, 3, 0), (302, 3, 3, 0), (303, 3, 4, 1), (304, 3, 4, 1), (305, 4, 4, 2)]),
    (4, "Grand Collection", "A volume for sale.", "volume_grand_collection", 1, 1, 0, 5, "Grand",
     [(401, 3, 4, 1), (402, 4, 4, 2), (403, 4, 4, 2)]),
]
DAILY = [(9001 + d, 3, 3 if d < 3 else 4, 0 if d < 3 else 1) for d in range(7)]
ART_COLOURS = {"First-Steps": (46, 125, 50), "Step-By-Step": (21, 101, 192), "Village": (173, 20, 87),
               "Grand": (230, 81, 0), "Daily": (94, 53, 177)}
TIMES = {(3, 3): (180, 60), (3, 4): (360, 120), (4, 4): (720, 240)}


def main():
    rnd = random.Random(7)
    os.makedirs(os.path.dirname(DB), exist_ok=True)
    if os.path.exists(DB):
        os.remove(DB)
    db = sqlite3.connect(DB)
    db.executescript("""
        PRAGMA user_version = 1;
        CREATE TABLE volume(id INTEGER PRIMARY KEY, puzzleIds TEXT, title TEXT, shortTitle TEXT, description TEXT,
          iapkey TEXT, oldIAPkeys TEXT, individualStories INT, hasDifficulties INT, supportsHints INT, oldHints INT,
          dailyVolume INT, forSale INT, displayOrder INT);
        CREATE TABLE puzzle(id INTEGER PRIMARY KEY, difficulty INT, storyID INT, storyTitle TEXT, story TEXT,
          answerText TEXT, clues TEXT, alltrues TEXT, goaltext TEXT, labels1 TEXT, labels2 TEXT, labels3 TEXT,
          labels4 TEXT, avtime INT, besttime INT, artwork TEXT);""")
    weekly = [(10000 + w, "Daily Puzzles", "A new puzzle every day of the week.", "", 1, 0, 1, 1, "Daily", DAILY)
              for w in range(1, 54)]
    written = set()
    for vid, title, desc, key, single, diffs, daily, order, art, puzzles in VOLUMES + weekly:
        db.execute("INSERT INTO volume VALUES(?,?,?,?,?,?,NULL,?,?,1,0,?,1,?)",
                   (vid, ",".join(str(p[0]) for p in puzzles), title, title.split()[0], desc, key, single, diffs,
                    daily, order))
        for pid, n, m, diff in puzzles:
            if pid in written:  # the weekly daily volumes share one week of puzzles
                continue
            written.add(pid)
            cats, sol, clues = make_puzzle(rnd, n, m)
            story_id = pid if single else puzzles[0][0]
            people = ["Two", "Three", "Four"][m - 2]
            story = "%s friends each have a different %s. Use the clues to find out who has which." % (
                people, " and a different ".join(c[0].lower() for c in cats[1:]))
            labels = ["|".join(c[1]) for c in cats] + [None] * (4 - n)
            av, best = TIMES[(n, m)]
            db.execute("INSERT INTO puzzle VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                       (pid, diff, story_id, "%s %d by Sample Team" % (title, pid % 100), story,
                        "Match each name with one %s." % " and one ".join(c[0].lower() for c in cats[1:]),
                        "|".join(sentence(cats, c) for c in clues), "|".join(codes(n, m, sol)),
                        "|".join(c[0] for c in cats), *labels, av, best, art))
    db.commit()
    db.execute("VACUUM")
    db.close()
    for name, rgb in ART_COLOURS.items():
        png(os.path.join(ART, "artwork_" + name.lower().replace("-", "_") + ".png"), rgb)


if __name__ == "__main__":
    main()
