#!/usr/bin/env python3
"""Part of the native stand-in: writes ShadowQihuaJni's delegating methods.

Each stubs/server/com/ixvivik/qihua/shadows/*Server.java part answers natives with public methods named and
typed like QihuaJni's native methods; this script writes, between the DELEGATES markers of ShadowQihuaJni,
one @Implementation per such method that hands the call to the part. Run it after adding a method.
"""
import os, re, sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.normpath(os.path.join(HERE, '..', '..'))
SHADOWS = os.path.join(HERE, 'com', 'ixvivik', 'qihua', 'shadows')
JNI = os.path.join(ROOT, 'src', 'main', 'java', 'com', 'ixvivik', 'qihua', 'jni', 'QihuaJni.java')
SHADOW = os.path.join(SHADOWS, 'ShadowQihuaJni.java')
BEGIN, END = '    // BEGIN DELEGATES', '    // END DELEGATES'

def norm(params):
    return [' '.join(p.split()) for p in params.split(',') if p.strip()]

natives = {}
for ret, name, params in re.findall(r'public native (\w+(?:\[\])?) (\w+)\(([^)]*)\);', open(JNI, encoding='utf-8').read()):
    natives[name] = (ret, [p.split()[0] for p in norm(params)])

text = open(SHADOW, encoding='utf-8').read()
head, rest = text.split(BEGIN, 1)
tail = rest.split(END, 1)[1]
by_hand = set(re.findall(r'@Implementation\s+protected \S+ (\w+)\(', head))

out, seen, errors = [], {}, []
for f in sorted(os.listdir(SHADOWS)):
    if not f.endswith('Server.java'):
        continue
    cls = f[:-5]
    src = open(os.path.join(SHADOWS, f), encoding='utf-8').read()
    for ret, name, params in re.findall(r'\n    public (\w+(?:\[\])?) (\w+)\(([^)]*)\)\s*\{', src):
        if name not in natives:
            continue
        ps = norm(params)
        if natives[name] != (ret, [p.split()[0] for p in ps]):
            errors.append('%s.%s does not match the native %s' % (cls, name, natives[name]))
            continue
        if name in by_hand:
            errors.append('%s.%s is already implemented in ShadowQihuaJni' % (cls, name))
            continue
        if name in seen:
            errors.append('%s.%s is also in %s' % (cls, name, seen[name]))
            continue
        seen[name] = cls
        args = ', '.join(p.split()[1] for p in ps)
        call = 'session.part(%s.class).%s(%s);' % (cls, name, args)
        out.append('\n    @Implementation\n    protected %s %s(%s) {\n        %s%s\n    }\n'
                   % (ret, name, ', '.join(ps), '' if ret == 'void' else 'return ', call))

open(SHADOW, 'w', encoding='utf-8').write(
    head + BEGIN + ' (written by stubs/server/delegates.py from the *Server.java parts; do not edit)\n'
    + ''.join(out) + END + tail)
for e in errors:
    print('delegates.py: ' + e, file=sys.stderr)
print('delegates.py: %d delegates written' % len(out))
sys.exit(1 if errors else 0)
