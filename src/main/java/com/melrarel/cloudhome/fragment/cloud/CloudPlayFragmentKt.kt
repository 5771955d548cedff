package com.melrarel.cloudhome.fragment.cloud
