#!/bin/sh
# One-time machine setup for the Maven Android build (Debian): aapt, the framework resources it links against, unzip.
set -e
apt-get update
apt-get install -y --no-install-recommends aapt android-framework-res unzip
