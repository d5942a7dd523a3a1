#!/usr/bin/env bash
# The start command (README): runs stubs/server/StartApp under Robolectric. Robolectric's native
# runtime, which draws the screen's picture, has no Linux Arm build; there only the texts print.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=NATIVE
[ "$(uname -s)-$(uname -m)" = Linux-aarch64 ] && graphics=LEGACY
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$graphics
