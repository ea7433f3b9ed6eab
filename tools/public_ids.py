#!/usr/bin/env python3
"""Writes aapt v1 <public> entries that give each resource the id of the given R.java.
usage: public_ids.py GIVEN_R.java AAPT_R.java OUT_public.xml SRC_DIR...
Only names that the resources define get an entry; an R.type.name that the code uses and the
resources lack is reported and fails the build."""
import os, re, sys
given, built, out, srcs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
entry = re.compile(r'public static final class (\w+)|public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);')

def names(path):
    found, kind = {}, None
    for m in entry.finditer(open(path).read()):
        if m.group(1):
            kind = m.group(1)
        else:
            found[(kind, m.group(2))] = int(m.group(3), 0)
    return found

defined = names(built)
with open(out, 'w') as f:
    f.write('<resources>\n')
    for (kind, name), value in names(given).items():
        if (kind, name) in defined:
            if kind == 'id':
                # aapt v1 takes a public id only for an id declared in values, not by @+id alone
                f.write('  <item type="id" name="%s"/>\n' % name)
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
    f.write('</resources>\n')

missing = set()
for src in srcs:
    for root, _, files in os.walk(src):
        for fn in files:
            if fn.endswith('.java') and fn != 'R.java':
                for kind, name in re.findall(r'(?<!android\.)\bR\.(\w+)\.(\w+)', open(os.path.join(root, fn)).read()):
                    if kind != 'styleable' and (kind, name) not in defined:
                        missing.add('%s/%s' % (kind, name))
if missing:
    sys.exit('resources used by the code but not defined: ' + ' '.join(sorted(missing)))
