{
 "timestamp": "1",
 "ids": [
  "l1"
 ],
 "data": {
  "l1": {
   "Orientation": 2,
   "bckimageid": "b3",
   "FancyTexts": [
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.3,
     "percLeft": 0.1,
     "intFontColor": -1,
     "intFontSize": 40,
     "strFontName": "cursive 1.ttf",
     "strMessageText": "Greetings",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    }
   ],
   "Cliparts": [
    {
     "percHeight": 0.3,
     "percWidth": 0.3,
     "percTop": 0.6,
     "percLeft": 0.7,
     "imageid": "c2",
     "rotation": 0
    }
   ]
  }
 }
}