#!/usr/bin/env python3
"""Finds which first-commit files compile with what is written so far.

Compiles src/main/java (pieces like A.2.java left out), stubs/ and the generated R with javac, drops each
first-commit file that has an error, and compiles again until nothing more drops. Files that are not in the
first commit (new classes, stubs) are never dropped: their errors are printed, and --write refuses to run.
  scripts/fixpoint.py            print the result; errors of the first round in target/fixpoint/errors.txt
  scripts/fixpoint.py --write    also write the list into pom.xml's <excludes> and README.md
  scripts/fixpoint.py --drop-new also drops new files with errors (listed in target/fixpoint/new-dropped.txt;
                                 with --write they go into the excludes and the README's list of waiting files)
  scripts/fixpoint.py --why F    print the errors of file F (a path under src/main/java) in the first round
Needs `mvn generate-sources` once (R, the AAR classes in target/aar-classes) and target/cp.txt (made here).
"""
import os, re, subprocess, sys, collections

root = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
os.chdir(root)
import fcntl
os.makedirs("target", exist_ok=True)
lock = open("target/fixpoint.lock", "w")
fcntl.flock(lock, fcntl.LOCK_EX)  # one run at a time
out = "target/fixpoint"
os.makedirs(out, exist_ok=True)
if not os.path.exists("target/cp.txt"):
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=target/cp.txt",
                    "-Dmdep.includeScope=compile"], check=True)
cp = open("target/cp.txt").read().strip() + ":target/aar-classes"
first = set(subprocess.run(["git", "ls-tree", "-r", "--name-only", subprocess.run(
    ["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1], "src/main/java"],
    capture_output=True, text=True).stdout.split())
piece = re.compile(r"\.\d+\.java$")

def sources():
    found = []
    for top in ("src/main/java", "stubs", "target/generated-sources/r"):
        for d, _, fs in os.walk(top):
            found += [os.path.join(d, f) for f in fs if f.endswith(".java") and not piece.search(f)]
    return found

def javac(files, tag):
    with open(f"{out}/files-{tag}.txt", "w") as f:
        f.write("\n".join(files))
    r = subprocess.run(["javac", "-J-Xmx4g", "-d", f"{out}/classes", "-cp", cp, "-sourcepath", "/nonexistent",
                        "-encoding", "UTF-8", "-nowarn", "-proc:none", "-implicit:none", "-Xmaxerrs", "1000000",
                        "-XDshould-stop.ifError=FLOW", "--release", "17", f"@{out}/files-{tag}.txt"],
                       capture_output=True, text=True)
    errs = collections.defaultdict(list)
    cur = None
    for line in r.stderr.splitlines():
        m = re.match(r"^(\S+\.java):(\d+): error: (.*)", line)
        if m:
            cur = os.path.relpath(m.group(1), root)
            errs[cur].append(line)
        elif cur and line.startswith(" "):
            errs[cur].append(line)
    return errs, r.stderr

if len(sys.argv) > 2 and sys.argv[1] == "--why":
    text = open(f"{out}/errors.txt").read() if os.path.exists(f"{out}/errors.txt") else ""
    for block in text.split("\n=== ")[1:]:
        if block.split(" ===")[0] == sys.argv[2]:
            print(block)
    sys.exit(0)

all_files = sources()
files = list(all_files)
dropped = []
new_dropped = set()  # with --drop-new: new files left out (they are removed by the caller)
rnd = 0
new_errors = {}
while True:
    errs, raw = javac(files, rnd)
    if rnd == 0:
        first_errs = errs
        with open(f"{out}/errors.txt", "w") as f:
            for k, v in sorted(errs.items()):
                f.write(f"\n=== {k} ===\n" + "\n".join(v) + "\n")
    bad = {f for f in errs if f in first or "--drop-new" in sys.argv and not f.startswith("target/")}
    new_errors = {f: v for f, v in errs.items() if f not in first}
    if "--drop-new" in sys.argv:
        new_dropped.update(f for f in bad if f not in first)
    if not errs and raw.strip() and "error" in raw:
        print(raw[-3000:]); sys.exit(2)
    if not bad:
        break
    dropped += sorted(bad - new_dropped)
    files = [f for f in files if f not in bad]
    rnd += 1
    print(f"round {rnd}: {len(bad)} dropped, {len(files)} left", flush=True)

kept_first = sorted(f for f in files if f in first)
print(f"first-commit files that compile: {len(kept_first)} of {len([f for f in first if not piece.search(f)])}")
print(f"left out: {len(dropped)}")
open(f"{out}/new-dropped.txt", "w").write("".join(f + "\n" for f in sorted(new_dropped)))
for f, v in sorted(new_errors.items()):
    print(f"ERROR in new file {f}:\n  " + "\n  ".join(v[:6]))
with open(f"{out}/excluded.txt", "w") as f:
    f.write("\n".join(sorted(dropped)) + "\n")
if "--write" in sys.argv:
    if new_errors:
        print("WARNING: new files have errors: the build fails until they are mended")
    excl = sorted(set(dropped) | {f for f in first if piece.search(f) and os.path.exists(f)} | new_dropped)
    rel = lambda f: re.sub(r"^(src/main/java|stubs)/", "", f)  # excludes are relative to their source root
    pom = open("pom.xml").read()
    body = "".join(f"            <exclude>{rel(f)}</exclude>\n" for f in excl)
    pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    readme = open("README.md").read()
    fixed = {}  # reasons written by hand: scripts/left-out-reasons.txt, "path: reason" a line
    if os.path.exists("scripts/left-out-reasons.txt"):
        for line in open("scripts/left-out-reasons.txt"):
            if ": " in line and not line.startswith("#"):
                k, v = line.rstrip("\n").split(": ", 1)
                fixed[k] = v
    def reason(f):
        if rel(f) in fixed:
            return fixed[rel(f)]
        if piece.search(f):
            return "a piece of its class, merged into it"
        missing = []
        for line in first_errs.get(f, []):
            m = re.match(r"\s*symbol:\s+(?:class|variable|method|package)\s+(\S+)", line)
            if m and m.group(1) not in missing:
                missing.append(m.group(1))
        if missing:
            return "does not compile yet: needs " + ", ".join(missing[:4]) + (" ..." if len(missing) > 4 else "")
        if f in first_errs:
            return "does not compile yet: " + re.sub(r".*error: ", "", first_errs[f][0])[:100]
        return "does not compile yet: uses files that are left out"
    lst = "".join(f"- `{rel(f)}`: {reason(f)}\n" for f in excl if f in first)
    waiting = "".join(f"- `{f}`: {reason(f)}\n" for f in excl if f not in first)
    readme = re.sub(r"(<!-- LEFT-OUT-BEGIN -->\n).*?(<!-- LEFT-OUT-END -->)", lambda m: m.group(1) + lst + m.group(2), readme, flags=re.S)
    readme = re.sub(r"(<!-- WAITING-BEGIN -->\n).*?(<!-- WAITING-END -->)", lambda m: m.group(1) + waiting + m.group(2), readme, flags=re.S)
    open("README.md", "w").write(readme)
    print("pom.xml and README.md written")
